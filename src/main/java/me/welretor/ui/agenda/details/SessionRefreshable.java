/*
 * Single-method contract for objects that can be told to reload their content.
 */
package me.welretor.ui.agenda.details;

public interface SessionRefreshable
{
    public void refresh();
}
