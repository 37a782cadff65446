package home.automation.hue.fragments.action;

import home.automation.hue.behaviour.LightEffect;

/**
 * Runs applyScenario off the UI thread. It then makes the effect the selected group, notifies
 * all listeners and closes the progress dialog last.
 */
class SaveSettingsTask implements Runnable
{
	private final String tapId;
	private final LightEffect action;
	private final String tapName;
	final SaveSettingsFragment owner;

	SaveSettingsTask(SaveSettingsFragment saveSettingsFragment, String tapId, String tapName, LightEffect action) {
		this.owner = saveSettingsFragment;
		this.tapId = tapId;
		this.tapName = tapName;
		this.action = action;
	}

	@Override
	public void run()
	{
		owner.hueApi.applyScenario(tapId, tapName, action);
		if (owner.hueManager != null)
		{
			owner.hueManager.setSelectedGroup(action);
			owner.hueManager.notifyListeners();
		}
		owner.dismissProgress();
	}
}
