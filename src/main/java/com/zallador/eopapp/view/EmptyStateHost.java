/*
 * Contract for a host screen that can hide its empty-state message.
 */
package com.zallador.eopapp.view;

public interface EmptyStateHost {

    void hideEmptyMessage();
}
