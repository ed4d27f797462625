/*
 * Lists the AI players from the latest server snapshot, six per page. Each row has buttons that
 * send spawn, despawn, remove or refresh actions, and a bottom bar offers create, the op-only
 * toggle, reload and close. A static field caches the last snapshot across screen instances:
 * onSnapshot stores each new one and rebuilds this screen if it is open, while init reads the
 * cache and sends a request only when nothing is cached. rebuild clears and recreates all widgets
 * and row positions, and render draws the recorded row text under the buttons.
 */
package com.milavo.mc.client;

import com.milavo.mc.network.AIPlayPackets;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * AIPlay 管理界面：根据服务端发来的快照列出 AI 玩家，并通过按钮向服务端发送操作。
 */
public class AIPlayUiScreen extends class_437 {

    private static final int PER_PAGE = 6;
    private static final int COLOR_GREEN = 0xFF55FF55;
    private static final int COLOR_GRAY = 0xFFAAAAAA;

    /**
     * This field is shared by every instance, so a screen opened later shows the most recent data
     * without waiting for the server.
     */
    private static AIPlayPackets.UiSnapshotPacket lastSnapshot;

    /**
     * This is the data the instance shows; it changes only in init and onSnapshot.
     */
    private AIPlayPackets.UiSnapshotPacket snapshot;
    private int page = 0;
    /** 当前页的 AI 行文本，由 render 绘制。 */
    private final List<RowText> rowTexts = new ArrayList<>();

    public AIPlayUiScreen() {
        super(class_2561.method_43470("AIPlay 管理界面"));
    }

    /** 供命令 /aiplayminecraft ui 调用。 */
    public static void open() {
        class_310.method_1551().method_1507(new AIPlayUiScreen());
    }

    /** 由客户端包处理器在收到 S2C 快照时调用，刷新已打开的界面。 */
    public static void onSnapshot(AIPlayPackets.UiSnapshotPacket packet) {
        lastSnapshot = packet;
        class_310 mc = class_310.method_1551();
        // When another screen or none is showing, the packet is only cached; the page resets to 0
        // because the new list may be shorter.
        if (mc.field_1755 instanceof AIPlayUiScreen screen) {
            screen.snapshot = packet;
            screen.page = 0;
            screen.rebuild();
        }
    }

    /**
     * Every action this screen sends goes through here, with fixed placeholder values filling the
     * packet's settings record.
     */
    private static void sendAction(int action, boolean opValue, String name) {
        ClientPlayNetworking.send(new AIPlayPackets.UiActionPacket(
                action, opValue, name,
                new AIPlayPackets.UiSettings("", "", "", "", "spawn", true, true)));
    }

    @Override
    protected void method_25426() {
        this.snapshot = lastSnapshot;
        if (this.snapshot == null) {
            // With no cached data, ACTION_REQUEST asks the server for a snapshot; until it arrives, a
            // loading placeholder is shown.
            sendAction(AIPlayPackets.ACTION_REQUEST, false, "");
        }
        rebuild();
    }

    private void rebuild() {
        // Widgets and row positions are cleared first, so repeated rebuilds such as page turns do
        // not stack duplicate buttons.
        this.method_37067();
        this.rowTexts.clear();
        int panelW = Math.min(this.field_22789 - 30, 480);
        int panelX = (this.field_22789 - panelW) / 2;
        int right = panelX + panelW;
        int listTop = 40;
        int rowH = 32;
        // listBottom keeps the rows clear of the pager and the bottom bar, which sit at height -
        // 66 and height - 40.
        int listBottom = this.field_22790 - 58;

        if (snapshot == null) {
            this.method_37063(class_4185.method_46430(class_2561.method_43470("正在从服务器加载数据..."), b -> {})
                    .method_46434(panelX, listTop, panelW, 20).method_46431());
        } else if (snapshot.ais().isEmpty()) {
            this.method_37063(class_4185.method_46430(class_2561.method_43470("尚未创建任何AI玩家，点击下方「新建AI」创建"),
                            b -> class_310.method_1551().method_1507(new AIPlayCreateScreen()))
                    .method_46434(panelX, listTop, panelW, 20).method_46431());
        } else {
            List<AIPlayPackets.AiInfo> ais = snapshot.ais();
            // maxPage is the last zero-based page: 13 AIs give (13 - 1) / 6 = 2, and page 2 covers
            // index 12 only; clamping here also undoes a next-page click past the end.
            int maxPage = Math.max(0, (ais.size() - 1) / PER_PAGE);
            if (page > maxPage) page = maxPage;
            int from = page * PER_PAGE;
            int to = Math.min(ais.size(), from + PER_PAGE);
            int y = listTop;
            for (int i = from; i < to; i++) {
                // On a short screen fewer than six rows fit: with height 240, listBottom is 182,
                // so rows at y 40, 72, 104 and 136 are added, and the fifth, which would end at
                // 200, is dropped.
                if (y + rowH > listBottom) break;
                addRow(panelX, right, y, rowH, ais.get(i));
                y += rowH;
            }
        }

        int by = this.field_22790 - 40;
        // Four buttons with three 5-pixel gaps fill the panel: panelW = 480 gives bw = (480 - 15)
        // / 4 = 116.
        int bw = (panelW - 15) / 4;
        int x = panelX;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("新建AI"), b -> class_310.method_1551().method_1507(new AIPlayCreateScreen()))
                .method_46434(x, by, bw, 20).method_46431());
        x += bw + 5;
        // The flag is read when the button is built, so a click sends the opposite of the state
        // shown in the current snapshot.
        boolean opOnly = snapshot != null && snapshot.opOnly();
        this.method_37063(class_4185.method_46430(class_2561.method_43470("仅OP模式: " + (opOnly ? "开" : "关")), b -> sendAction(AIPlayPackets.ACTION_OP, !opOnly, ""))
                .method_46434(x, by, bw, 20).method_46431());
        x += bw + 5;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("重载配置"), b -> sendAction(AIPlayPackets.ACTION_RELOAD, false, ""))
                .method_46434(x, by, bw, 20).method_46431());
        x += bw + 5;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("关闭"), b -> this.method_25419())
                .method_46434(x, by, bw, 20).method_46431());

        // 翻页按钮
        if (snapshot != null && snapshot.ais().size() > PER_PAGE) {
            this.method_37063(class_4185.method_46430(class_2561.method_43470("上一页"), b -> { if (page > 0) { page--; rebuild(); } })
                    .method_46434(panelX, by - 26, 60, 20).method_46431());
            // page may step past the last page here; rebuild clamps it back to maxPage.
            this.method_37063(class_4185.method_46430(class_2561.method_43470("下一页"), b -> { page++; rebuild(); })
                    .method_46434(right - 60, by - 26, 60, 20).method_46431());
        }
    }

    private record RowText(AIPlayPackets.AiInfo ai, int x, int y) {}

    private void addRow(int x0, int right, int y, int rowH, AIPlayPackets.AiInfo ai) {
        // 记录文本位置，render 时绘制
        rowTexts.add(new RowText(ai, x0, y));

        // Three 46-pixel buttons plus two 5-pixel gaps span 148 pixels, so starting at right - 148
        // puts the last button flush with the panel's right edge.
        int bx = right - 46 * 3 - 10;
        int bw = 46;
        String toggleLabel = ai.online() ? "移除" : "生成";
        // ai.online() comes from the snapshot in use, so the button spawns an offline AI or
        // removes an online one.
        this.method_37063(class_4185.method_46430(class_2561.method_43470(toggleLabel), b -> sendAction(ai.online() ? AIPlayPackets.ACTION_DESPAWN : AIPlayPackets.ACTION_SPAWN, false, ai.name()))
                .method_46434(bx, y + 6, bw, 18).method_46431());
        bx += bw + 5;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("删除"), b -> sendAction(AIPlayPackets.ACTION_REMOVE, false, ai.name()))
                .method_46434(bx, y + 6, bw, 18).method_46431());
        bx += bw + 5;
        // Refresh requests a snapshot of the whole list and does not depend on this row's AI.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("刷新"), b -> sendAction(AIPlayPackets.ACTION_REQUEST, false, ""))
                .method_46434(bx, y + 6, bw, 18).method_46431());
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.method_52752(guiGraphics);
        guiGraphics.method_25300(this.field_22793, "AIPlay Minecraft 管理界面", this.field_22789 / 2, 12, 0xFFFFFF);
        if (snapshot != null) {
            String op = snapshot.opOnly() ? "仅OP模式开启" : "全员可用";
            guiGraphics.method_25300(this.field_22793, op, this.field_22789 / 2, 26, COLOR_GRAY);
        }
        // 先绘制 AI 行文本，再绘制按钮，文字不遮挡按钮
        for (RowText rt : rowTexts) {
            AIPlayPackets.AiInfo ai = rt.ai();
            // Online AIs get a green detail line and offline ones a gray one; the name line above
            // is always white.
            int statusColor = ai.online() ? COLOR_GREEN : COLOR_GRAY;

            // 第一行：AI 名称 + 创建者
            String line = ai.name() + "  (创建者 " + ai.creator() + ")";
            guiGraphics.method_25303(this.field_22793, line, rt.x(), rt.y() + 2, 0xFFFFFF);

            // 第二行：详细信息
            String info = "皮肤:" + ai.skin()
                    + "  回复所有人:" + (ai.replyToAll() ? "是" : "否")
                    + "  自动生成:" + (ai.autoSpawn() ? "是" : "否")
                    + "  " + (ai.online() ? "[在线]" : "[离线]");
            guiGraphics.method_25303(this.field_22793, info, rt.x(), rt.y() + 16, statusColor);
        }
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
