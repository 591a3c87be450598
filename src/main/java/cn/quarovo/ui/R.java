package cn.quarovo.ui;

public final class R {
    public static final class drawable {
        public static final int basketball=0x7f020000;
        public static final int dafuweng=0x7f020001;
        public static final int daluandou=0x7f020002;
        public static final int fignter=0x7f020003;
        public static final int fish=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int info=0x7f020006;
        public static final int miao=0x7f020007;
        public static final int run=0x7f020008;
        public static final int tank=0x7f020009;
        public static final int wartank=0x7f02000b;
        public static final int zaiyiqi=0x7f02000c;
    }
    public static final class layout {
        public static final int exitlive=0x7f030000;
        public static final int listview=0x7f030001;
        public static final int live=0x7f030002;
        public static final int log=0x7f030003;
        public static final int videoplay=0x7f030005;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int back_game=0x7f040004;
        public static final int confirm_install=0x7f04000a;
        public static final int confirm_install_hint=0x7f040008;
        public static final int confirm_reinstall=0x7f04000b;
        public static final int confirm_reinstall_hint=0x7f040009;
        public static final int fullscreen=0x7f040005;
        public static final int hello=0x7f040000;
        public static final int quit_game=0x7f040003;
        public static final int quit_game_title=0x7f040002;
        public static final int sefladjust=0x7f040006;
        public static final int update=0x7f040007;
        public static final int Cancel=0x7f04000d;
        public static final int Ensure=0x7f04000c;
    }
    public static final class id {
        public static final int ListView01=0x7f050001;
        public static final int cancel=0x7f050003;
        public static final int exit=0x7f050002;
        public static final int img=0x7f050004;
        public static final int info=0x7f050006;
        public static final int introduce=0x7f050008;
        public static final int liveIcon=0x7f050007;
        public static final int scrollView1=0x7f050009;
        public static final int title=0x7f050005;
        public static final int videoview=0x7f05000d;
        public static final int guess=0x7f050000;
		public static final int LogText=0x7f05000a;
		public static final int NoSendingLog=0x7f05000c;
		public static final int SendLog=0x7f05000b;
    }
}
