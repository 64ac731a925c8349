// Stand-in for the Firebase Firestore SDK (see FirebaseFirestore): the instance's settings.
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings
{
    private final String host;
    private final boolean sslEnabled;
    private final boolean persistenceEnabled;
    private final long cacheSizeBytes;

    private FirebaseFirestoreSettings(Builder builder)
    {
        host = builder.host;
        sslEnabled = builder.sslEnabled;
        persistenceEnabled = builder.persistenceEnabled;
        cacheSizeBytes = builder.cacheSizeBytes;
    }

    public String getHost()
    {
        return host;
    }

    public boolean isSslEnabled()
    {
        return sslEnabled;
    }

    public boolean isPersistenceEnabled()
    {
        return persistenceEnabled;
    }

    public long getCacheSizeBytes()
    {
        return cacheSizeBytes;
    }

    public static final class Builder
    {
        private String host = "firestore.googleapis.com";
        private boolean sslEnabled = true;
        private boolean persistenceEnabled = true;
        private long cacheSizeBytes = 100 * 1024 * 1024;

        public Builder setHost(String host)
        {
            this.host = host;
            return this;
        }

        public Builder setSslEnabled(boolean sslEnabled)
        {
            this.sslEnabled = sslEnabled;
            return this;
        }

        public Builder setPersistenceEnabled(boolean persistenceEnabled)
        {
            this.persistenceEnabled = persistenceEnabled;
            return this;
        }

        public Builder setCacheSizeBytes(long cacheSizeBytes)
        {
            // Any value is accepted and nothing here uses it, whereas the SDK's builder throws
            // IllegalArgumentException for a size below 1 MB other than CACHE_SIZE_UNLIMITED.
            this.cacheSizeBytes = cacheSizeBytes;
            return this;
        }

        public FirebaseFirestoreSettings build()
        {
            return new FirebaseFirestoreSettings(this);
        }
    }
}
