package com.sencha.doxi.project;

import com.sencha.doxi.Builder;

import java.io.File;

public class DefaultProjectHook extends ProjectHook.Default {

    /**
     * Empty override, so the newly created builder is left unchanged and the inherited behavior is
     * replaced.
     */
    @Override
    public void builderCreated(Builder builder) {
    }

    /**
     * Likewise takes no action for the given file.
     */
    @Override
    public void beforeFile(Builder builder, File file) {
    }
}
