package com.tencent.common.imagecache.imagepipeline.core;

/** The process's image pipeline and its configuration. */
public class ImagePipelineFactory {
    private static ImagePipelineFactory sInstance;

    public final ImagePipelineConfig mConfig;
    private ImagePipeline pipeline;

    public ImagePipelineFactory(ImagePipelineConfig config) {
        mConfig = config;
    }

    public static synchronized ImagePipelineFactory getInstance() {
        if (sInstance == null) {
            sInstance = new ImagePipelineFactory(new ImagePipelineConfig());
        }
        return sInstance;
    }

    public synchronized ImagePipeline getImagePipeline() {
        if (pipeline == null) {
            pipeline = new ImagePipeline(mConfig);
        }
        return pipeline;
    }
}
