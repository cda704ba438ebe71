// Stand-in for the GDT ad SDK's global settings: keeps the personalised-ad state it is given.
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    /** Last value given to setPersonalizedState (0 personalised, 1 not); readable by tests. */
    public static int personalizedState;

    public static void setPersonalizedState(int state) {
        personalizedState = state;
    }
}
