/*
 * Describes one launchable entry tied to a NavTab, opened either as a Fragment or as an Activity
 * built from a configured class. Arguments are collected as serializable name-value pairs and
 * copied into a Bundle. That Bundle is either set on a new fragment instance or added to an Intent
 * as extras. A fragment that has been created can be kept and returned on later calls when the
 * caller asks for the cached one. Equality and hash codes cover the tag, label, nav tab, launch
 * type, class and cached flag, but not the arguments or the fragment.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import me.welretor.model.NavTab;
import me.welretor.util.Logger;

public class MicroAppItem implements Serializable {

    public enum LaunchType {
        FRAGMENT,
        ACTIVITY
    }

    protected NavTab item;
    protected LaunchType type;
    protected String tag;
    protected String label;
    protected Class fragmentClass;
    protected boolean cached = false;
    /**
     * Java serialization skips this field, so after an item is deserialized it is null and
     * getOrCreateFragment builds a fresh instance.
     */
    protected transient androidx.fragment.app.Fragment fragment;
    protected Map<String, Serializable> arguments = new HashMap<String, Serializable>();

    public MicroAppItem() {

    }

    public MicroAppItem(NavTab navTab, String tag, String label, LaunchType type) {
        this.item = navTab;
        this.tag = tag;
        this.label = label;
        this.type = type;
    }

    public void addArgument(String name, Serializable value) {
        arguments.put(name, value);
    }

    public NavTab getItem() {
        return item;
    }

    public String getLabel() {
        return label;
    }

    public void setType(LaunchType type) {
        this.type = type;
    }

    public Class getFragmentClass() {
        return fragmentClass;
    }

    public void setFragmentClass(Class fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public void attachArguments(androidx.fragment.app.Fragment fragmentInstance) {
        Bundle bundle = buildArguments();
        if (bundle != null) {
            fragmentInstance.setArguments(bundle);
        }
    }

    public boolean isActivity() {
        return type == LaunchType.ACTIVITY;
    }

    public androidx.fragment.app.Fragment getFragment() {
        return fragment;
    }

    /**
     * When useCached is true and an instance exists, that instance is returned without attaching
     * arguments again. Otherwise a new instance is made through the class's no-argument
     * constructor, given the arguments and stored for later calls. Creation failures are logged
     * and the method returns null.
     */
    public androidx.fragment.app.Fragment getOrCreateFragment(boolean useCached) {
        if (fragmentClass == null) {
            throw new IllegalArgumentException("Micro App class not set");
        }

        try {
            if (useCached && fragment != null) {
                return fragment;
            }
            androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) fragmentClass.newInstance();
            attachArguments(fragment);
            this.fragment = fragment;
            return fragment;
        } catch (ClassCastException | InstantiationException | IllegalAccessException ex) {
            Logger.error("Problems creating Fragment", ex);
        }
        return null;
    }

    /**
     * Returns null when no argument was added, so callers must check for null. Each value is
     * stored with putSerializable under its own name.
     */
    public Bundle buildArguments() {
        if (arguments != null && arguments.size() > 0) {
            Bundle b = new Bundle();

            for (String arg : arguments.keySet()) {
                b.putSerializable(arg, arguments.get(arg));
            }

            return b;
        }

        return null;
    }

    /**
     * The configured class becomes the Intent's target component. Extras are added only when
     * arguments exist, because buildArguments returns null otherwise.
     */
    public Intent createIntent(Context context) {
        if (fragmentClass == null) {
            throw new IllegalArgumentException("Micro App class not set");
        }

        Intent intent = new Intent(context, fragmentClass);

        if (arguments != null && arguments.size() > 0) {
            intent.putExtras(buildArguments());
        }
        return intent;
    }


    /**
     * Every field read here is dereferenced, so tag, label, item, type and fragmentClass must all
     * be set. The no-argument constructor leaves them null.
     */
    @Override
    public int hashCode() {
        int result = tag.hashCode();
        result = 31 * result + label.hashCode();
        result = 31 * result + item.hashCode();
        result = 31 * result + type.hashCode();
        result = 31 * result + fragmentClass.hashCode();
        result = 31 * result + (cached ? 1 : 0);
        return result;
    }

    /**
     * Checks the same fields as hashCode, which keeps the two consistent. Two items that differ
     * only in their arguments compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MicroAppItem that = (MicroAppItem) o;

        if (cached != that.cached) return false;
        if (!tag.equals(that.tag)) return false;
        if (!label.equals(that.label)) return false;
        if (!item.equals(that.item)) return false;
        if (type != that.type) return false;
        return fragmentClass.equals(that.fragmentClass);
    }
}
