/*
 * Stand-in for the ERMS host's base of client extensions, which is not available here: the hooks
 * the client calls on an extension.
 */
package de.zalronix.mediatrix.modules.businessrules;

import de.zalronix.mediatrix.api.interfaces.IConfigPage;
import de.zalronix.mediatrix.api.interfaces.extensions.ITaskPaneContainer;
import de.zalronix.mediatrix.api.interfaces.extensions.IWizardStep;
import de.zalronix.mediatrix.client.dialog.MainMenu;
import de.zalronix.mediatrix.client.dialog.MediaTrixShortCutPanel;
import de.zalronix.mediatrix.client.dialog.objects.profile.PermissionNameNode;
import de.zalronix.mediatrix.modules.chat.FastAccessBar;

import java.util.List;
import java.util.Vector;

/**
 * Declares only abstract hooks, with no fields and no method bodies, so a concrete subclass must
 * implement every one of them before it can be instantiated.
 */
public abstract class DefaultMediatrixClientExtension {

	public abstract IConfigPage getProjectConfigPage();

	public abstract IConfigPage getSubprojectConfigPage();

	public abstract void register();

	public abstract void setupActions(MainMenu menu, FastAccessBar tabs, MediaTrixShortCutPanel shortcut);

	public abstract String getName();

	public abstract Object handleAction(int action, Object data);

	public abstract Vector<IConfigPage> getSubprojectEscalationConfigPage();

	public abstract IWizardStep getFilterConfigPage();

	public abstract void setupTaskPane(ITaskPaneContainer taskpaneContainer);

	public abstract List<Class<?>> getBRules();

	public abstract List<PermissionNameNode> getGlobalPermissionNames();

	public abstract List<PermissionNameNode> getProjectPermissionNames();

	public abstract List<PermissionNameNode> getSubprojectPermissionNames();

	public abstract List<PermissionNameNode> getServiceCenterPermissionNames();
}
