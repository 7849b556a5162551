/*
 * When another page is selected, passes the new page index to the controller, then refreshes the
 * activity's map source location, title, vehicles and status, turning auto-centring back on before
 * the vehicle update.
 */
package com.pelvilio.tripview;

import androidx.viewpager.widget.ViewPager;

import com.pelvilio.tv.ApiCommand;

class ServiceDetailPageListener extends ViewPager.SimpleOnPageChangeListener {
    final SDActivity activity;

    ServiceDetailPageListener(SDActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int pageIndex) {
        activity.getController().query(ApiCommand.ServiceDetail_SetQueryIndex, pageIndex);
        activity.mapView.updateSourceLocation();
        activity.updateTitle();
        activity.autoCenter = true;
        activity.updateVehicles();
        activity.refreshStatus();
    }
}
