/*
 * Contract for view controllers that can be edited, saved or cancelled.
 */
package com.soltevia.controllers;

public interface AbstractViewController {
    void cancel();

    void save();

    void edit(boolean loadResources);
}
