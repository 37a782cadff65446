package home.automation.hue.fragments.action;

import home.automation.hue.behaviour.LightEffect;

/**
 * Runs applyScenario off the UI thread. It then makes the effect the selected one, notifies
 * all listeners and closes the progress dialog last.
 */
class SaveSettingsTask implements Runnable
{
	private final String tapId;
	private final LightEffect action;
	private final String code;
	final SaveSettingsFragment owner;

	SaveSettingsTask(SaveSettingsFragment saveSettingsFragment, String tapId, String code, LightEffect action) {
		this.owner = saveSettingsFragment;
		this.tapId = tapId;
		this.code = code;
		this.action = action;
	}

	@Override
	public void run()
	{
		owner.hueApi.applyScenario(tapId, code, action);
		if (owner.hueManager != null)
		{
			owner.hueManager.setSelectedEffect(action);
			owner.hueManager.notifyListeners();
		}
		owner.dismissProgress();
	}
}
