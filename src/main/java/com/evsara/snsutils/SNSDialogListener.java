package com.evsara.snsutils;

public interface SNSDialogListener {
    /** index: 0, 1 or 2, the position of the button in the list given to showAlertDialog. */
    void onButtonClick(int index);
}
