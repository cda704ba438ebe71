// Stand-in for the 360 Torch ad SDK's video options (label text, autoplay, sound).
package com.ak.torch.core.loader;

public class TorchVideoOption {
    private final String labelText;
    private final boolean autoPlay;
    /**
     * Stored but never read in this stub, so the sound setting has no effect here.
     */
    private final boolean sound;

    private TorchVideoOption(Builder builder) {
        labelText = builder.labelText;
        autoPlay = builder.autoPlay;
        sound = builder.sound;
    }

    public String getLabelText() {
        return labelText;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public static class Builder {
        private String labelText;
        private boolean autoPlay;
        private boolean sound;

        public Builder setLabelText(String text) {
            labelText = text;
            return this;
        }

        public Builder setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        public Builder setSound(boolean sound) {
            this.sound = sound;
            return this;
        }

        public TorchVideoOption build() {
            return new TorchVideoOption(this);
        }
    }
}
