/*
 * Carries the service and the deleted file's path into a FileDeleteTask as its completion
 * callback.
 */
package com.mivorio.dev625086.app643414;

final class ServiceDeleteCallback implements FileDeleteTask.DeleteCallback {

    final String path;
    final AudioCacheService service;

    ServiceDeleteCallback(AudioCacheService service, String path) {
        this.service = service;
        this.path = path;
    }

    @Override public void onResult(boolean success) {

    }
}
