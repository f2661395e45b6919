/*
 * Plain stand-in for Google+ People API: the current person is the connected Google account
 * (name as display name and id, no image); visible people live on Google's server: none here.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

public final class People {

    public static final class LoadPeopleResult {
        private final PersonBuffer buffer;

        LoadPeopleResult(PersonBuffer buffer) {
            this.buffer = buffer;
        }

        public PersonBuffer getPersonBuffer() {
            return buffer;
        }
    }

    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
        Plus.check(client);
        // Always empty and pageToken is ignored; Google+ loads these people from its server.
        return new PendingResult<LoadPeopleResult>(new LoadPeopleResult(new PersonBuffer()));
    }

    public Person getCurrentPerson(GoogleApiClient client) {
        Plus.check(client);
        return client.account == null ? null : new Person(client.account);
    }
}
