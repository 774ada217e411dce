// Stand-in for Dexter's PermissionRequest: one permission to ask for.
package com.karumi.dexter.listener;

public class PermissionRequest {
}
