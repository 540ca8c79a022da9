/*
 * Wraps a parsed deregister command so helpers can pass it along.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.command;

import com.zenlabex.android.nc7000_3a_fs.authntr.command2.DeregisterCommand;

class DeregisterRequestHolder {
    public DeregisterCommand request;
}
