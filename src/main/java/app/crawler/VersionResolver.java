/*
 * Brings the stored version setting up to date by running registered upgrades in list order. Each
 * step starts from the version it finds and records its target version. The last registered
 * upgrade's target counts as the latest version.
 */
package app.crawler;

import java.util.ArrayList;
import java.util.List;

public class VersionResolver {

	private List<VersionInfo> upgrades;
	private ServiceContext context;
	public VersionResolver(ServiceContext context) {
		this.context = context;
		upgrades = new ArrayList<VersionInfo>();
		upgrades.add(new DefaultVersionInfo());
		upgrades.add(new DataRulesVersionUpgrader());
		upgrades.add(new DataRulesVersionUpgrade());
	}
	
	public String resolveVersion() {
		String version = context.getSettingsStore().getProperty("system.property.version");
		SettingsStore store = context.getSettingsStore();
		if(version != null) {
			// After an upgrade runs, version becomes its target. A later upgrade in the list whose
			// version equals that target then also runs in the same pass, so steps chain. Each new
			// version is written to the store right away.
			for(VersionInfo upgrade:upgrades) {
				if(version.equals(upgrade.getVersion())) {
					String message = upgrade.apply(context);
					Log2.info(message);
					version = upgrade.getTargetVersion();
					store.put("system.property.version", version);
				}
			}
		} else {
			// With no stored version, the latest target is returned but not saved.
			version = latestVersion();
		}
		return version;
	}
	
	public String latestVersion() {
		return upgrades.get(upgrades.size() -1).getTargetVersion();
	}
}
