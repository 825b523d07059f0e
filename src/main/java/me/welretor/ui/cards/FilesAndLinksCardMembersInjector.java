package me.welretor.ui.cards;

import me.welretor.util.auth.AuthProvider;

/**
 * Sets the injected AuthProvider as the card's fileDownloader; the field is written directly.
 */
public final class FilesAndLinksCardMembersInjector {
  public static void injectMembers(FilesAndLinksCard instance, AuthProvider authProvider) {
    instance.fileDownloader = authProvider;
  }
}
