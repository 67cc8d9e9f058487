package com.tencent.smtt.export.external.interfaces;

/** Stand-in for the X5 engine's text-selection UI contract (the app's controller adds the members). */
public interface ISelectionInterface {
}
