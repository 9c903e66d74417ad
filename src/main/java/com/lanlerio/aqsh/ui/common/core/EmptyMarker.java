/*
 * Its only constructor is private, so no instance can be created and only a null argument can
 * reach an overload that takes this type.
 */
package com.lanlerio.aqsh.ui.common.core;

/**
 * Parameter type of overloads that must not be called (BaseActivity.toFragment(EmptyMarker)); it
 * has no instances.
 */
public final class EmptyMarker {

    private EmptyMarker() {
    }
}
