/*
 * Single-method contract for any object that can display an element.
 */
package com.midavan.hotskinsforminecraft.interfaces;

public interface IDisplayElement {
    void displayElement();
}
