/*
 * Callback contract for reporting a theme package's download and installation progress, keyed by
 * package name, covering status changes, completion, failures and errors.
 */
package com.rallenex.themestore.interfaces;

public interface ThemeDownloadApplyCallback  {
     void onStatusChanged(String status,String packageName );
     void onDownloadCompleted(String packageName);
     void onInstallationCompleted(String packageName);
     void onDownloadFailed(String filePath,String packageName,int errorCode);
     void onDownloadError(String url,String packageName);
     void onInstallationFailed(String packageName,String errorMessage);
     void publishDownloadStatus(String packageName, int status);
}
