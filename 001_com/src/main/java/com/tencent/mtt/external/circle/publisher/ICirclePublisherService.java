package com.tencent.mtt.external.circle.publisher;

/**
 * Makes the submitter that uploads and sends a publisher's post.
 */
public interface ICirclePublisherService {
    PublishSubmitter createSubmitter(PublishRequestProvider provider);
}
