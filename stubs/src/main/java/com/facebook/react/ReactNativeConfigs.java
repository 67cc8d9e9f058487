package com.facebook.react;

import com.facebook.react.extconfig.ReactActivityExtension;
import com.facebook.react.extconfig.ReactEmojiExtension;
import com.facebook.react.extconfig.ReactSharedPreferencesExtension;
import com.facebook.react.extconfig.ReactSkinExtension;
import com.facebook.react.extconfig.ReactStatisticExtension;

import java.util.concurrent.Executor;

/**
 * Stand-in for the engine fork's host hooks, handed to the engine by its host.
 */
public class ReactNativeConfigs {
    private ReactEmojiExtension emojiExtension;
    private ReactStatisticExtension statisticExtension;
    private ReactSharedPreferencesExtension sharedPreferences;
    private ReactActivityExtension activityExtension;
    private ReactSkinExtension skinExtension;
    private Executor dbExecutor;

    public static Builder builder() {
        return new Builder();
    }

    public ReactEmojiExtension getReactEmojiExtension() {
        return emojiExtension;
    }

    public ReactStatisticExtension getReactStatisticExtension() {
        return statisticExtension;
    }

    public ReactSharedPreferencesExtension getReactSharedPreferences() {
        return sharedPreferences;
    }

    public ReactActivityExtension getReactActivityExtension() {
        return activityExtension;
    }

    public ReactSkinExtension getReactSkinExtension() {
        return skinExtension;
    }

    public Executor getDBExecutor() {
        return dbExecutor;
    }

    public static class Builder {
        private final ReactNativeConfigs configs = new ReactNativeConfigs();

        public Builder setReactEmojiExtension(ReactEmojiExtension extension) {
            configs.emojiExtension = extension;
            return this;
        }

        public Builder setReactStatisticExtension(ReactStatisticExtension extension) {
            configs.statisticExtension = extension;
            return this;
        }

        public Builder setReactSharedPreferences(ReactSharedPreferencesExtension extension) {
            configs.sharedPreferences = extension;
            return this;
        }

        public Builder setReactActivityExtension(ReactActivityExtension extension) {
            configs.activityExtension = extension;
            return this;
        }

        public Builder setReactSkinExtension(ReactSkinExtension extension) {
            configs.skinExtension = extension;
            return this;
        }

        public Builder setDBExecutor(Executor executor) {
            configs.dbExecutor = executor;
            return this;
        }

        public ReactNativeConfigs build() {
            return configs;
        }
    }
}
