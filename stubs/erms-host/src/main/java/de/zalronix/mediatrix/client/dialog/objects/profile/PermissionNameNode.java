/*
 * Stand-in for the ERMS client's node of the permission tree, which is not available here; the
 * plug-in names the type only.
 */
package de.zalronix.mediatrix.client.dialog.objects.profile;

public class PermissionNameNode {
}
