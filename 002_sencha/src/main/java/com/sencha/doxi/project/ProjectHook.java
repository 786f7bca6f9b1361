/*
 * Callbacks that Project makes to plugins. During getDocument it calls builderCreated once per
 * source and beforeFile before each file. During build it calls beforeBuild, then beforeOutput and
 * afterOutput around each output, then afterBuild.
 */
package com.sencha.doxi.project;

import com.sencha.doxi.Builder;

import java.io.File;
import java.util.List;

/**
 * Allows plugin integration
 */
public interface ProjectHook {

    /**
     * Called before the builder processes the file, after builderCreated for that source.
     */
    void beforeFile(Builder builder, File file);

    void builderCreated(Builder builder);

    void beforeBuild(List<Output> outputs);

    void beforeOutput(Output output);

    void afterOutput(Output output);

    void afterBuild(List<Output> outputs);

    /**
     * Just a utility so we don't have to implement all methods
     */
    public class Default implements ProjectHook {

        @Override
        public void beforeFile(Builder builder, File file) {
        }

        @Override
        public void builderCreated(Builder builder) {
        }

        @Override
        public void beforeBuild(List<Output> outputs) {
        }

        @Override
        public void beforeOutput(Output output) {
        }

        @Override
        public void afterOutput(Output output) {
        }

        @Override
        public void afterBuild(List<Output> outputs) {
        }
    }
}
