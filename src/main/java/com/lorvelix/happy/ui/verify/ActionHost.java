/*
 * Contract for any object that accepts one Action, whose onAction takes no arguments.
 */
package com.lorvelix.happy.ui.verify;

public interface ActionHost {

    public interface Action {
        void onAction();
    }

    public void setActionListener(Action action);

}
