package io.valvadex.app.models;

public class AlertSettings {
	public static class Item2 extends Item {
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
	
	private Item2 memory_pused = new Item2();
	private Item2 disk_pused = new Item2();
	private Item agent_ping = new Item();
	private Item2 cpu_idle = new Item2();

	public AlertSettings() {
		super();
	}

	public Item2 getMemory_pused() {
		return this.memory_pused;
	}
	
	public Item2 getDisk_pused() {
		return this.disk_pused;
	}

	public Item getAgent_ping() {
		return this.agent_ping;
	}

	public Item2 getCpu_idle() {
		return this.cpu_idle;
	}
}
