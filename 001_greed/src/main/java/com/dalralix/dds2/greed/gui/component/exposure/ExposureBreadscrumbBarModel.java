package com.dalralix.dds2.greed.gui.component.exposure;

import com.dalralix.ui.components.breadscrumb.BreadcrumbBarModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The exposure path with the steps left by going back, so that forward can return to them.
 */
public class ExposureBreadscrumbBarModel extends BreadcrumbBarModel<ExposureBreadscrumbBarBean> {

    private final List<ExposureBreadscrumbBarBean> forward = new ArrayList<ExposureBreadscrumbBarBean>();

    public ExposureBreadscrumbBarModel() {
        setPath(Collections.singletonList(new ExposureBreadscrumbBarBean(ExposureBreadscrumbBarBean.Level.CURRENCIES, null)));
    }

    public ExposureBreadscrumbBarBean getCurrent() {
        List<ExposureBreadscrumbBarBean> path = getPath();
        return path.get(path.size() - 1);
    }

    /** Goes one step deeper; the steps that forward would have returned to are dropped. */
    public void open(ExposureBreadscrumbBarBean bean) {
        forward.clear();
        List<ExposureBreadscrumbBarBean> path = getPath();
        path.add(bean);
        setPath(path);
    }

    public boolean canGoBack() {
        return getPath().size() > 1;
    }

    public boolean canGoForward() {
        return !forward.isEmpty();
    }

    public void back() {
        List<ExposureBreadscrumbBarBean> path = getPath();
        if (path.size() > 1) {
            forward.add(0, path.remove(path.size() - 1));
            setPath(path);
        }
    }

    public void forward() {
        if (!forward.isEmpty()) {
            List<ExposureBreadscrumbBarBean> path = getPath();
            path.add(forward.remove(0));
            setPath(path);
        }
    }

    /** A step chosen in the bar: the steps after it are put before the forward steps. */
    @Override
    public void itemSelected(int index) {
        List<ExposureBreadscrumbBarBean> path = getPath();
        forward.addAll(0, path.subList(index + 1, path.size()));
        super.itemSelected(index);
    }
}
