// Stand-in for the Stripe Terminal SDK (not served by any registry): options of collectPaymentMethod.
package com.stripe.stripeterminal.external.models;

public class CollectConfiguration {
    public final boolean updatePaymentIntent;
    public final boolean enableCustomerCancellation;

    private CollectConfiguration(Builder builder) {
        updatePaymentIntent = builder.updatePaymentIntent;
        enableCustomerCancellation = builder.enableCustomerCancellation;
    }

    public static class Builder {
        private boolean updatePaymentIntent;
        private boolean enableCustomerCancellation;

        public Builder updatePaymentIntent(boolean updatePaymentIntent) {
            this.updatePaymentIntent = updatePaymentIntent;
            return this;
        }

        public Builder setEnableCustomerCancellation(boolean enableCustomerCancellation) {
            this.enableCustomerCancellation = enableCustomerCancellation;
            return this;
        }

        public CollectConfiguration build() {
            return new CollectConfiguration(this);
        }
    }
}
