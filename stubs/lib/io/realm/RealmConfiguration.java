// Stand-in for Realm's RealmConfiguration: the default configuration; no database is opened.
package io.realm;

public class RealmConfiguration {
    private RealmConfiguration() {
    }

    public static class Builder {
        /**
         * Builds without checking for Realm.init, unlike Realm's Builder, which throws
         * IllegalStateException first.
         */
        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
