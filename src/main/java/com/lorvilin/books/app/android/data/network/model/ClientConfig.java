/*
 * Server-supplied client settings: service base URLs, book image and protected-book URLs, the
 * keep-alive interval in seconds, and version-support flags.
 */
package com.lorvilin.books.app.android.data.network.model;

public class ClientConfig {
    public String CloudStorageBaseUrl;
    public String ReaderBaseUrl;
    public String WebApiBaseUrl;
    public String IdentityServerBaseUrl;
    public String LargeBookImageUrl;
    public String SmallBookImageUrl;
    public String ProtectedBookUrl;
    public int SecondsBetweenKeepReaderSession;

    public String LatestAppVersion;
    public String UpgradeUrl;
    public boolean IsCurrentVersionSupported;
    public int UserGuideBookId;

    /**
     * One shared default object with null strings, zeros and false; changing its fields changes
     * them for every holder of this reference.
     */
    public static ClientConfig Empty = new ClientConfig();
}
