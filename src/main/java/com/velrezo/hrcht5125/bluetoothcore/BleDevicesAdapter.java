/*
 * Holds the scanned Bluetooth devices for a list view: addDevice appends each new device and
 * refreshes, and getView shows name over address, painting the name blue for the device whose
 * address equals currentDeviceAddress and black otherwise. setContext must be called before the
 * list is drawn.
 */
package com.velrezo.hrcht5125.bluetoothcore;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrezo.hrcht5125.R;

import java.util.ArrayList;
import java.util.List;

/** The devices that the scan found, owned by LFBluetootService; the connected one is marked. */
public class BleDevicesAdapter extends BaseAdapter {

    /**
     * Written from outside; null, or an address of no listed device, leaves every name black.
     */
    public String currentDeviceAddress;
    private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public void addDevice(BluetoothDevice device) {
        // BluetoothDevice equality is by address, so a device seen again in the scan adds no
        // second row.
        if (!devices.contains(device)) {
            devices.add(device);
            notifyDataSetChanged();
        }
    }

    /** Empties the list but for the given devices. */
    public void clearButDevices(List<BluetoothDevice> keep) {
        // The list becomes exactly the kept devices, in their order; no change notification is
        // sent.
        devices.clear();
        devices.addAll(keep);
    }

    public void clear() {
        devices.clear();
    }

    public BluetoothDevice getDevice(int position) {
        // Out-of-range positions, including -1, give null instead of throwing.
        return position >= 0 && position < devices.size() ? devices.get(position) : null;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        BluetoothDevice device = devices.get(position);
        TextView name = (TextView) view.findViewById(android.R.id.text1);
        name.setText(device.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(device.getAddress());
        boolean current = device.getAddress().equals(currentDeviceAddress);
        name.setTextColor(context.getResources().getColor(current ? R.color.blue : R.color.black));
        return view;
    }
}
