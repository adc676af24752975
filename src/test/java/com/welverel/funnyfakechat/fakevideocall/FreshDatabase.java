package com.welverel.funnyfakechat.fakevideocall;

import com.welverel.funnyfakechat.fakevideocall.database.DatabaseHelper;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

/**
 * DatabaseHelper keeps the open database in static fields for the whole process, and Robolectric
 * runs every test in one process: this rule forgets that database before a test, so each test
 * starts from a fresh copy of the shipped FakeMess1.db in its own data folder.
 */
public final class FreshDatabase extends ExternalResource {
    @Override
    protected void before() throws Exception {
        // A renamed field makes getDeclaredField throw, so every test fails instead of quietly
        // reusing the old database.
        for (String name : new String[]{"instance", "database"}) {
            Field field = DatabaseHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            // The null target works because both fields are static. The next DatabaseHelper use
            // then copies and opens the file again.
            field.set(null, null);
        }
    }
}
