/*
 * Carries everything the session detail screen displays as one Serializable object, filled through
 * setters and handed to the fragment in a Bundle. That covers the session, an optional parent
 * session, speakers, related sessions, files and links, booths, a mode and a booth-visibility
 * flag. SpeakerEntry builds one speaker row from fixed cursor columns and exposes it to the
 * horizontal person list through the PersonItem getters. NAME_COMPARATOR orders those entries by
 * sortName without regard to case.
 */
package me.welretor.ui.agenda.details;

import android.database.Cursor;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

import me.welretor.model.Item;
import me.welretor.model.ItemFile;
import me.welretor.model.Survey;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView;

/**
 * Java serialization of this object succeeds only if the objects held in its fields can be
 * serialized too. Every reference field starts null until its setter runs.
 */
public class SessionDetailArgs implements Serializable {

    private Item session;
    private Item parentSession;
    private List<SpeakerEntry> speakers;
    private List<SpeakerEntry> featuredSpeakers;
    private List<Item> relatedSessions;
    private List<ItemFile> links;
    private List<Survey> booths;
    /**
     * Set only by the one-argument constructor; there is no setter, so the no-argument constructor
     * leaves it 0.
     */
    private int mode;
    /**
     * Starts false; only setBoothVisible changes it.
     */
    private boolean boothVisible = false;

    public SessionDetailArgs() {}

    public SessionDetailArgs(int mode) {
        this.mode = mode;
    }

    public Item getSession() {
        return session;
    }

    public void setSession(Item session) {
        this.session = session;
    }

    public Item getParentSession() {
        return this.parentSession;
    }

    public void setParentSession(Item item) {
        this.parentSession = item;
    }

    public List<SpeakerEntry> getSpeakers() {
        return speakers;
    }

    public void setSpeakers(List<SpeakerEntry> speakers) {
        this.speakers = speakers;
    }

    public void setFeaturedSpeakers(List<SessionDetailArgs.SpeakerEntry> speakers) {
        this.featuredSpeakers = speakers;
    }

    public int getMode() {
        return mode;
    }

    public void setBooths(List<Survey> booths) {
        this.booths = booths;
    }

    public boolean isBoothVisible(){
        return boothVisible;
    }

    public void setBoothVisible(boolean boothVisible){
        this.boothVisible = boothVisible;
    }

    public List<Item> getRelatedSessions() {
        return relatedSessions;
    }

    public void setRelatedSessions(List<Item> relatedSessions) {
        this.relatedSessions = relatedSessions;
    }

    public List<ItemFile> getLinks() {
        return links;
    }

    public void setLinks(List<ItemFile> links) {
        this.links = links;
    }

    public List<Survey> getBooths() {
        return this.booths;
    }

    /**
     * True when the session's booth identifier is non-blank. The session must already be set,
     * since it is dereferenced directly. SessionDetailFragment uses this to show the booth in
     * place of the location.
     */
    boolean hasBooth() {
        return org.apache.commons.lang3.StringUtils.isNotBlank(this.session.getBoothIdentifier());
    }

    public static class SpeakerEntry implements Serializable, HorizontalPersonListView.PersonItem {
        public String speakerId;
        public String displayName;
        public String sortName;
        public String avatarUrl;
        public String companyName;
        public String role;
        public String category;
        /**
         * Compares sortName ignoring case, so "adams" sorts before "Baker". Every entry compared
         * needs a non-null sortName.
         */
        public static Comparator<SpeakerEntry> NAME_COMPARATOR = new Comparator<SpeakerEntry>() {
            public int compare(SpeakerEntry a, SpeakerEntry b) {
                return a.sortName.compareToIgnoreCase(b.sortName);
            }
        };

        /**
         * Reads columns by position 1 through 7 and skips column 0. The cursor must already sit on
         * a row, and its projection must hold the speaker id, display name, sort name, avatar URL,
         * company, role and category in that order.
         */
        public SpeakerEntry(Cursor c) {
            this.speakerId = c.getString(1);
            this.displayName = c.getString(2);
            this.sortName = c.getString(3);
            this.avatarUrl = c.getString(4);
            this.companyName = c.getString(5);
            this.role = c.getString(6);
            this.category = c.getString(7);
        }

        public String getCompanyName() {
            return this.companyName;
        }

        public String getRole() {
            return this.role;
        }

        @Override
        public String getId() {
            return this.speakerId;
        }

        @Override
        public String getLastName() {
            // Returns the display name, which setupSpeakersCard copies into the profile's user
            // name.
            return this.displayName;
        }

        @Override
        public String getFirstName() {
            // Returns the avatar URL, which setupSpeakersCard copies into the profile's image URL.
            return this.avatarUrl;
        }

        @Override
        public PersonListItemType getPersonType() {
            return PersonListItemType.SPEAKER;
        }

    }
}
