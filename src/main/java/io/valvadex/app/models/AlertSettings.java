/*
 * Alert thresholds for four metrics: memory, disk and CPU carry high and warning levels, while
 * agent ping has only a high level. Each level is a Setting with an int duration and threshold,
 * both 0 by default. Every nested object is created with its owner, so the getters return non-null
 * after construction.
 */
package io.valvadex.app.models;

public class AlertSettings {
	/**
	 * Adds a Warning level beside the High level inherited from Item.
	 */
	public static class WarningItem extends Item {
		private Setting Warning = new Setting();

		public Setting getWarning() {
			return this.Warning;
		}

	}

	public static class Item {
		private Setting High = new Setting();
		private boolean Enabled;

		public Setting getHigh() {
			return this.High;
		}

		public boolean isEnabled() {
			return this.Enabled;
		}

		public void setEnabled(boolean isEnabled) {
			Enabled = isEnabled;
		}
	}

	public static class Setting {
		private int Duration;
		private int Threshold;

		public int getDuration() {
			return this.Duration;
		}

		public void setDuration(int duration) {
			this.Duration = duration;
		}

		public int getThreshold() {
			return this.Threshold;
		}

		public void setThreshold(int threshold) {
			this.Threshold = threshold;
		}
	}
	
	private WarningItem memory_pused = new WarningItem();
	private WarningItem disk_pused = new WarningItem();
	private Item agent_ping = new Item();
	private WarningItem cpu_idle = new WarningItem();

	public AlertSettings() {
		super();
	}

	public WarningItem getMemory_pused() {
		return this.memory_pused;
	}
	
	public WarningItem getDisk_pused() {
		return this.disk_pused;
	}

	public Item getAgent_ping() {
		return this.agent_ping;
	}

	public WarningItem getCpu_idle() {
		return this.cpu_idle;
	}
}
