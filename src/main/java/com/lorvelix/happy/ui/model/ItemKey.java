/*
 * Key made of an engine, a size and a selected flag. equals and hashCode use only engine and
 * selected, so two keys that differ only in size are equal and land in the same hash bucket. 1231
 * and 1237 are the hash codes Boolean uses for true and false.
 */
package com.lorvelix.happy.ui.model;

import com.lorvelix.engine.KeyHolder;
import com.lorvelix.entity.QdSize;

public class ItemKey {
    public KeyHolder engine;
    public QdSize size;
    public boolean selected;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((engine == null) ? 0 : engine.hashCode());
        return prime * result + (selected ? 1231 : 1237);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ItemKey other = (ItemKey) obj;
        if (engine == null) {
            if (other.engine != null)
                return false;
        } else if (!engine.equals(other.engine))
            return false;
        if (selected != other.selected)
            return false;
        return true;
    }
}
