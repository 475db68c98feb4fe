package com.norrodor.filedownloader;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static int slide_in_bottom=2130772012;

    public static int slide_out_bottom=2130772013;
  }

  public static final class color {
    private color() {}

    public static int black=2131034145;

    public static int ios_background=2131034206;

    public static int ios_blue=2131034207;

    public static int ios_card_background=2131034208;

    public static int ios_card_shadow=2131034209;

    public static int ios_primary_text=2131034210;

    public static int ios_secondary_text=2131034211;

    public static int ios_separator=2131034212;

    public static int permission_denied_color=2131034839;

    public static int permission_granted_color=2131034840;

    public static int purple_200=2131034849;

    public static int purple_500=2131034850;

    public static int purple_700=2131034851;

    public static int teal_200=2131034864;

    public static int teal_700=2131034865;

    public static int white=2131034868;
  }

  public static final class drawable {
    private drawable() {}

    public static int bottom_sheet_background=2131165306;

    public static int drag_handle=2131165320;

    public static int ic_error=2131165324;

    public static int ic_launcher_background=2131165326;

    public static int ic_launcher_foreground=2131165327;

    public static int permission_icon_background=2131165408;

    public static int tab_count_background=2131165409;

    public static int tab_count_background_inactive=2131165410;
  }

  public static final class id {
    private id() {}

    public static int btnAdd=2131230808;

    public static int btnCheckAgain=2131230809;

    public static int btnConfirm=2131230810;

    public static int btnDelete=2131230811;

    public static int btnExit=2131230812;

    public static int btnGetClipboard=2131230813;

    public static int btnGrantPermissions=2131230814;

    public static int btnStartDownload=2131230815;

    public static int etLink=2131230883;

    public static int layoutEmpty=2131230931;

    public static int layoutTabs=2131230932;

    public static int progressBar=2131231047;

    public static int recyclerView=2131231053;

    public static int seekBarThreads=2131231082;

    public static int tabCompleted=2131231118;

    public static int tabDownloading=2131231119;

    public static int tabFailed=2131231120;

    public static int textView=2131231142;

    public static int tvCompletedCount=2131231168;

    public static int tvDescription=2131231169;

    public static int tvDownloadPath=2131231170;

    public static int tvDownloadingCount=2131231171;

    public static int tvEmptyIcon=2131231172;

    public static int tvEmptySubtitle=2131231173;

    public static int tvEmptyTitle=2131231174;

    public static int tvErrorMessage=2131231175;

    public static int tvFailedCount=2131231176;

    public static int tvManageStorageStatus=2131231177;

    public static int tvName=2131231178;

    public static int tvProgress=2131231179;

    public static int tvRemainingTime=2131231180;

    public static int tvSpeed=2131231181;

    public static int tvStorageStatus=2131231182;

    public static int tvTaskCount=2131231183;

    public static int tvThreadCount=2131231184;

    public static int tvTitle=2131231185;

    public static int tvUrl=2131231186;
  }

  public static final class layout {
    private layout() {}

    public static int activity_home=2131427356;

    public static int activity_main=2131427357;

    public static int activity_permission=2131427358;

    public static int dialog_add_link=2131427375;

    public static int dialog_download_settings=2131427376;

    public static int item_download=2131427377;

    public static int layout_download_tabs=2131427378;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int icon=2131558400;
  }

  public static final class string {
    private string() {}

    public static int accessibility_service_description=2131689499;

    public static int all_permissions_granted=2131689500;

    public static int app_name=2131689502;

    public static int check_again=2131689513;

    public static int exit_app=2131689517;

    public static int grant_permissions=2131689521;

    public static int manage_storage_permission_desc=2131689541;

    public static int manage_storage_permission_guide=2131689542;

    public static int manage_storage_permission_title=2131689543;

    public static int permission_denied=2131689633;

    public static int permission_description=2131689634;

    public static int permission_granted=2131689635;

    public static int permission_incomplete=2131689636;

    public static int permission_title=2131689637;

    public static int storage_permission_denied_hint=2131689645;

    public static int storage_permission_desc=2131689646;

    public static int storage_permission_rationale=2131689647;

    public static int storage_permission_title=2131689648;

    public static int welcome_message=2131689649;
  }

  public static final class style {
    private style() {}

    public static int BottomSheetAnimation=2131755295;

    public static int BottomSheetDialog=2131755296;

    public static int Theme_FileDownloader=2131755561;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules=2131886080;

    public static int data_extraction_rules=2131886081;

    public static int network_security_config=2131886082;
  }
}
