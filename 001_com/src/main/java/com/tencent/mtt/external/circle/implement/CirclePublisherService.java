package com.tencent.mtt.external.circle.implement;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.mtt.external.circle.publisher.ICirclePublisherService;
import com.tencent.mtt.external.circle.publisher.PublishRequestProvider;
import com.tencent.mtt.external.circle.publisher.PublishSubmitter;

/**
 * Gives each publisher its own submitter.
 */
@ServiceImpl(service = ICirclePublisherService.class, createMethod = CreateMethod.GET)
public class CirclePublisherService implements ICirclePublisherService {
    private static CirclePublisherService instance;

    public static synchronized CirclePublisherService getInstance() {
        if (instance == null) {
            instance = new CirclePublisherService();
        }
        return instance;
    }

    @Override
    public PublishSubmitter createSubmitter(PublishRequestProvider provider) {
        return new PublishSubmitter(provider);
    }
}
