/*
 * Sets the helper field of a TargetedOfferDao to the given AppDatabase.
 */
package me.welretor.db.dao;

import me.welretor.db.AppDatabase;

public final class TargetedOfferDaoInjector {
  public static void injectHelper(TargetedOfferDao target, AppDatabase value) {
    target.helper = value;
  }
}
