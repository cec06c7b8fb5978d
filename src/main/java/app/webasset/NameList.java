package app.webasset;

import java.util.ArrayList;

/**
 * Keeps the caller's list itself, so later changes to it show here.
 */
public final class NameList {
    public final ArrayList names;

    public NameList(ArrayList names) {
        this.names = names;
    }
}
