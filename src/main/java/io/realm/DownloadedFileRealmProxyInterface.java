/*
 * Accessor pairs for the name and date persisted with a downloaded file.
 */
package io.realm;

import java.util.Date;

public interface DownloadedFileRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String value);
    public Date realmGet$date();
    public void realmSet$date(Date value);
}
