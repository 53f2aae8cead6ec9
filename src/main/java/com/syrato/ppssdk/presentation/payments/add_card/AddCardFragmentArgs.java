/*
 * Carries the single view_setup argument, of type AddCardType, for the add-card screen and moves
 * it between an Android Bundle and an internal map. fromBundle reads an incoming Bundle into the
 * map, using AddCardType.SAVE_CARD when the key is absent and rejecting an explicit null. toBundle
 * reverses this with the same default. The nested Builder either copies an existing instance's map
 * or starts empty, and build copies the map again, so a built instance never shares its map with
 * the Builder.
 */
package com.syrato.ppssdk.presentation.payments.add_card;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

public class AddCardFragmentArgs implements NavArgs {
    /**
     * Holds the arguments keyed by their Bundle name; view_setup is the only key used, and every
     * accessor reads it from here.
     */
    private final HashMap arguments = new HashMap();

    private AddCardFragmentArgs() {
    }

    private AddCardFragmentArgs(HashMap argumentsMap) {
        // putAll copies the entries, so later changes to the Builder's map do not reach this
        // instance; the AddCardType value itself is shared, not copied.
        this.arguments.putAll(argumentsMap);
    }

    @NonNull
    public static AddCardFragmentArgs fromBundle(@NonNull Bundle bundle) {
        AddCardFragmentArgs __result = new AddCardFragmentArgs();
        // Sets the class loader so the Bundle can unmarshal values of this package's classes when
        // view_setup is read.
        bundle.setClassLoader(AddCardFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("view_setup")) {
            // The value is cast straight from the Bundle only when AddCardType is Parcelable or
            // Serializable; for any other type the method throws UnsupportedOperationException.
            if (Parcelable.class.isAssignableFrom(AddCardType.class) || Serializable.class.isAssignableFrom(AddCardType.class)) {
                AddCardType viewSetup = (AddCardType) bundle.get("view_setup");
                // A key that is present but mapped to null is an error, unlike a missing key,
                // which takes the default below.
                if (viewSetup == null) {
                    throw new IllegalArgumentException("Argument \"view_setup\" is marked as non-null but was passed a null value.");
                } else {
                    __result.arguments.put("view_setup", viewSetup);
                }
            } else {
                throw new UnsupportedOperationException(AddCardType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        } else {
            // A missing key falls back to SAVE_CARD, so an instance from fromBundle always holds a
            // non-null view_setup.
            __result.arguments.put("view_setup", AddCardType.SAVE_CARD);
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public AddCardType getViewSetup() {
        // Can return null only for an instance built from an empty Builder, since fromBundle
        // always stores a value.
        return (AddCardType) arguments.get("view_setup");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle toBundle() {
        Bundle __result = new Bundle();
        if (arguments.containsKey("view_setup")) {
            AddCardType viewSetup = (AddCardType) arguments.get("view_setup");
            // A Parcelable AddCardType is written with putParcelable, otherwise a Serializable one
            // with putSerializable, and fromBundle's bundle.get reads back either form.
            if (Parcelable.class.isAssignableFrom(AddCardType.class) || viewSetup == null) {
                __result.putParcelable("view_setup", Parcelable.class.cast(viewSetup));
            } else if (Serializable.class.isAssignableFrom(AddCardType.class)) {
                __result.putSerializable("view_setup", Serializable.class.cast(viewSetup));
            } else {
                throw new UnsupportedOperationException(AddCardType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        } else {
            // With nothing stored, the Bundle still gets SAVE_CARD, matching the fromBundle
            // default, so a round trip yields the same setup.
            __result.putSerializable("view_setup", AddCardType.SAVE_CARD);
        }
        return __result;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        AddCardFragmentArgs that = (AddCardFragmentArgs) object;
        // An instance holding view_setup never equals one without the key, even when the other
        // would default to the same setup.
        if (arguments.containsKey("view_setup") != that.arguments.containsKey("view_setup")) {
            return false;
        }
        if (getViewSetup() != null ? !getViewSetup().equals(that.getViewSetup()) : that.getViewSetup() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Starts from 1, so a view_setup hash of 10 gives 31 * 1 + 10 = 41, and no value gives 31.
        result = 31 * result + (getViewSetup() != null ? getViewSetup().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AddCardFragmentArgs{"
                + "viewSetup=" + getViewSetup()
                + "}";
    }

    /**
     * Assembles an instance step by step; setViewSetup rejects null, and build can be called
     * repeatedly, each call taking its own copy of the map.
     */
    public static class Builder {
        private final HashMap arguments = new HashMap();

        public Builder(AddCardFragmentArgs original) {
            // Starts from the original's entries, so only the arguments that change need setting.
            this.arguments.putAll(original.arguments);
        }

        public Builder() {
        }

        @NonNull
        public AddCardFragmentArgs build() {
            AddCardFragmentArgs result = new AddCardFragmentArgs(arguments);
            return result;
        }

        @NonNull
        public Builder setViewSetup(@NonNull AddCardType viewSetup) {
            if (viewSetup == null) {
                throw new IllegalArgumentException("Argument \"view_setup\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("view_setup", viewSetup);
            return this;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public AddCardType getViewSetup() {
            return (AddCardType) arguments.get("view_setup");
        }
    }
}
