package com.Renrivo.android.slitte.events;

/**
 * Posted by SubTappManager when a sub-tapp was added or removed.
 */
public class OnSubTappChanged {
}
