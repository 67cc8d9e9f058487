package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

/**
 * The data of one list item, as click listeners receive it.
 */
public class EditableItemData {
}
