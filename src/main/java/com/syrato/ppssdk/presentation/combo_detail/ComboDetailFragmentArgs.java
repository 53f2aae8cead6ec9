/*
 * Carries the single required "combo" navigation argument for the combo detail screen. fromBundle
 * rebuilds it from a Bundle and rejects a missing or null value, while toBundle writes it back as
 * a Parcelable or Serializable entry. The nested Builder creates one from a combo or from existing
 * args. Both paths store the value in a map under the key "combo", which getCombo, equals and
 * hashCode read.
 */
package com.syrato.ppssdk.presentation.combo_detail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import com.syrato.ppssdk.models.combo.ComboProduct;

import java.io.Serializable;
import java.util.HashMap;

public class ComboDetailFragmentArgs implements NavArgs {
  /**
   * Keyed by argument name; only "combo" is ever put here.
   */
  private final HashMap arguments = new HashMap();

  private ComboDetailFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private ComboDetailFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  public static ComboDetailFragmentArgs fromBundle(Bundle bundle) {
    ComboDetailFragmentArgs __result = new ComboDetailFragmentArgs();
    // Set before reading so the Bundle can unmarshal ComboProduct with this class's loader.
    bundle.setClassLoader(ComboDetailFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("combo")) {
      // Checks the declared type, not the value: it fails whenever ComboProduct is neither
      // Parcelable nor Serializable.
      if (!Parcelable.class.isAssignableFrom(ComboProduct.class) && !Serializable.class.isAssignableFrom(ComboProduct.class)) {
        throw new UnsupportedOperationException(ComboProduct.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      ComboProduct combo;
      combo = (ComboProduct) bundle.get("combo");
      if (combo == null) {
        throw new IllegalArgumentException("Argument \"combo\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("combo", combo);
    } else {
      throw new IllegalArgumentException("Required argument \"combo\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public ComboProduct getCombo() {
    return (ComboProduct) arguments.get("combo");
  }

  @SuppressWarnings("unchecked")
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("combo")) {
      ComboProduct combo = (ComboProduct) arguments.get("combo");
      // A null combo also takes this branch, since casting null succeeds and stores a null
      // Parcelable; Builder and fromBundle keep the value non-null.
      if (Parcelable.class.isAssignableFrom(ComboProduct.class) || combo == null) {
        __result.putParcelable("combo", (Parcelable) Parcelable.class.cast(combo));
      } else if (Serializable.class.isAssignableFrom(ComboProduct.class)) {
        __result.putSerializable("combo", (Serializable) Serializable.class.cast(combo));
      } else {
        throw new UnsupportedOperationException(ComboProduct.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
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
    ComboDetailFragmentArgs that = (ComboDetailFragmentArgs) object;
    // Two args differ if only one holds the key, even before their values are compared.
    if (arguments.containsKey("combo") != that.arguments.containsKey("combo")) {
      return false;
    }
    if (getCombo() != null ? !getCombo().equals(that.getCombo()) : that.getCombo() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Starts from 1, so a null combo gives 31 and one whose hash is 5 gives 36.
    result = 31 * result + (getCombo() != null ? getCombo().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ComboDetailFragmentArgs{"
        + "combo=" + getCombo()
        + "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressLint("UnsafeNewApiCall")
    public Builder(ComboProduct combo) {
      if (combo == null) {
        throw new IllegalArgumentException("Argument \"combo\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("combo", combo);
    }

    @SuppressLint("UnsafeNewApiCall")
    public Builder(ComboDetailFragmentArgs original) {
      // Copies the entries, so later setCombo calls on this builder leave the original args
      // unchanged.
      this.arguments.putAll(original.arguments);
    }

    @SuppressLint("UnsafeNewApiCall")
    @SuppressWarnings("unchecked")
    public ComboDetailFragmentArgs build() {
      // The private constructor copies the map, so editing the builder after build does not alter
      // the result.
      ComboDetailFragmentArgs result = new ComboDetailFragmentArgs(arguments);
      return result;
    }

    @SuppressLint("UnsafeNewApiCall")
    public Builder setCombo(ComboProduct combo) {
      if (combo == null) {
        throw new IllegalArgumentException("Argument \"combo\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("combo", combo);
      return this;
    }

    @SuppressWarnings("unchecked")
    public ComboProduct getCombo() {
      return (ComboProduct) arguments.get("combo");
    }
  }
}
