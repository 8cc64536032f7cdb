package com.talriro.minigolfcommon.game;

/**
 * A menu object of the framework, as made by DChocMIDlet.getNewMenuObject.
 */
public interface IMenu {
}
