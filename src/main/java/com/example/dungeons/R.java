package com.example.dungeons;

public final class R
{
  public static final class drawable
  {
    public static final int icon = 2130837558;
  }

  public static final class string
  {
    public static final int app_name = 2131165184;

    public static final int billing_not_supported_title = 2131165286;
    public static final int billing_not_supported_message = 2131165287;
    public static final int subscriptions_not_supported_title = 2131165288;
    public static final int subscriptions_not_supported_message = 2131165289;

    public static final int cannot_connect_title = 2131165290;
    public static final int cannot_connect_message = 2131165291;
    public static final int restoring_transactions = 2131165292;
    public static final int learn_more = 2131165293;
    public static final int help_url = 2131165294;

    public static final int buy = 2131165295;
    public static final int select_item = 2131165296;
    public static final int edit_payload = 2131165297;
    public static final int edit_payload_title = 2131165298;
    public static final int edit_payload_accept = 2131165299;
    public static final int edit_payload_clear = 2131165300;
    public static final int items_for_sale = 2131165301;
    public static final int items_you_own = 2131165302;
    public static final int recent_transactions = 2131165303;
    public static final int two_handed_sword = 2131165304;
    public static final int potions = 2131165305;
    public static final int subscription_monthly = 2131165306;
    public static final int subscription_yearly = 2131165307;
    public static final int android_test_canceled = 2131165308;
    public static final int android_test_purchased = 2131165309;
    public static final int android_test_item_unavailable = 2131165310;
    public static final int android_test_refunded = 2131165311;
    public static final int edit_subscriptions = 2131165312;

    public static final int welcome = 2131165285;
  }

  public static final class layout
  {
    public static final int billing_not_supported = 2130903040;
    public static final int edit_payload = 2130903042;
    public static final int item_row = 2130903045;
    public static final int main = 2130903047;
  }

  public static final class id
  {
    public static final int message = 2131296301;

    public static final int description = 2131296331;
    public static final int payload_text = 2131296332;

    public static final int item_name = 2131296355;
    public static final int item_quantity = 2131296356;
  }

  public static final class color
  {
    public static final int error_message = 2131034143;
  }
}
