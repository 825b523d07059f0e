package me.welretor.ui.common.injection;

/**
 * Marks a class that asks the app component to inject it. The component injects no members
 * through this type.
 */
public interface InjectionTarget {
}
