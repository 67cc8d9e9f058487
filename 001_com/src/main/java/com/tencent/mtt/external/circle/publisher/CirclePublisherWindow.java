package com.tencent.mtt.external.circle.publisher;

import android.os.Bundle;
import android.view.View;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.lightwindow.ILightWindowExtension;
import com.tencent.mtt.lightwindow.LightWindowStyle;
import com.tencent.mtt.lightwindow.framwork.ILightWindow;
import com.tencent.mtt.lightwindow.framwork.LightWindowHost;
import com.tencent.mtt.lightwindow.framwork.TitleBarBuilder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The publisher window (qb://lightwindow/circlepublisher): the rich-text publisher in its
 * container, opened by the circle service with the post's options. The title bar cancels (which
 * may keep a draft) and publishes; the draft of the signed-in account is restored when it opens.
 */
public class CirclePublisherWindow implements ILightWindow {
    CirclePublisherEditor publisher;

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateFrameView(LightWindowHost host, TitleBarBuilder titleBar, Bundle args) {
        Bundle b = args != null ? args : new Bundle();
        ArrayList<Integer> selectedIds = b.getIntegerArrayList("selectedIds");
        HashMap<String, String> ext = b.getSerializable("ext") instanceof HashMap
                ? (HashMap<String, String>) b.getSerializable("ext") : new HashMap<String, String>();
        CircleBasePublisher.PublisherParams params = new CircleBasePublisher.PublisherParams(b.getString("circleName"),
                b.getString("circleDesc"), b.getString("circleId"),
                selectedIds != null ? selectedIds : new ArrayList<Integer>(), ext, b.getString("requestId"),
                b.getInt("serviceId"), b.getInt("type"));
        publisher = new CirclePublisherEditor(params, host);
        CirclePublisherContainer container = new CirclePublisherContainer(host.getContainer(), publisher,
                params.circleName, ext, params.selectedIds);
        publisher.setContainer(container);
        publisher.setListener(container);
        titleBar.setTheme(new LightWindowStyle());
        titleBar.setLeftText("取消", 0);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publisher.close();
            }
        });
        titleBar.setRightText("发表", 0);
        titleBar.setContentView(container);
        publisher.onShow(null, null, null, null);
        // createLayout puts the left listener on the right view too, so publishing is set after it.
        View layout = titleBar.createLayout();
        titleBar.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publisher.submit(0);
            }
        });
        return layout;
    }

    @Override
    public void onBack() {
        publisher.close();
    }

    @Override
    public void onActivityStart() {
        publisher.onStart();
    }

    @Override
    public void onActivityResume() {
        publisher.onResume();
    }

    @Override
    public void onActivityPause() {
        publisher.onPause();
    }

    @Override
    public void onActivityStop() {
        publisher.onStop();
    }

    @Override
    public void onActivityDestroy() {
        publisher.onDestroy();
    }

    @ExtensionImpl(createMethod = CreateMethod.NEW, extension = ILightWindowExtension.class,
            filters = "qb://lightwindow/circlepublisher")
    public static class WindowExtension implements ILightWindowExtension {
        @Override
        public ILightWindow createLightWindow() {
            return new CirclePublisherWindow();
        }
    }
}
