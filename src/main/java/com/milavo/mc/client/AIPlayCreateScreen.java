/*
 * Builds the form for creating an AI player: text boxes for name, skin, API key, endpoint and
 * model, plus toggle buttons whose state lives in the screen's fields. The provider button steps
 * through a fixed list of presets and copies the chosen endpoint and default model into their
 * boxes, which stay editable. Submitting trims every box and rejects names shorter than three
 * characters. It then sends a create action with the collected settings to the server and returns
 * to the management screen.
 */
package com.milavo.mc.client;

import com.milavo.mc.network.AIPlayPackets;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** 新建 AI 玩家界面。 */
public class AIPlayCreateScreen extends class_437 {

    private class_342 nameBox;
    private class_342 skinBox;
    private class_342 apiKeyBox;
    private class_342 baseUrlBox;
    private class_342 modelBox;

    /**
     * Toggle states live in fields rather than in the buttons, so both the button labels and the
     * submitted settings are derived from them; respawnMode only ever holds "spawn" or "death".
     */
    private boolean replyToAll = true;
    private boolean autoSpawn = true;
    private String respawnMode = "spawn";
    private Provider provider = Provider.DEEPSEEK;

    /**
     * 主流 AI 服务商，选中后自动填充接口地址与默认模型。
     */
    private enum Provider {
        DEEPSEEK("DeepSeek", "https://api.deepseek.com/v1", "deepseek-chat"),
        OPENAI("OpenAI", "https://api.openai.com/v1", "gpt-4o-mini"),
        QWEN("通义千问(阿里)", "https://dashscope.aliyuncs.com/compatible-mode/v1", "qwen-plus"),
        KIMI("Kimi(月之暗面)", "https://api.moonshot.cn/v1", "moonshot-v1-8k"),
        GLM("智谱GLM", "https://open.bigmodel.cn/api/paas/v4", "glm-4-flash"),
        HUNYUAN("腾讯混元", "https://api.hunyuan.cloud.tencent.com/v1", "hunyuan-turbo"),
        SILICONFLOW("硅基流动", "https://api.siliconflow.cn/v1", "deepseek-ai/DeepSeek-V3"),
        OPENROUTER("OpenRouter", "https://openrouter.ai/api/v1", "openai/gpt-4o-mini"),
        GROQ("Groq", "https://api.groq.com/openai/v1", "llama-3.3-70b-versatile"),
        OLLAMA("Ollama(本地)", "http://127.0.0.1:11434/v1", "qwen2.5:7b"),
        CUSTOM("自定义", "", "");

        final String label;
        final String baseUrl;
        final String model;

        Provider(String label, String baseUrl, String model) {
            this.label = label;
            this.baseUrl = baseUrl;
            this.model = model;
        }

        /**
         * Steps to the next constant and wraps around: with eleven constants, the last (ordinal
         * 10) gives (10 + 1) % 11 = 0, the first.
         */
        Provider next() {
            Provider[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    public AIPlayCreateScreen() {
        super(class_2561.method_43470("新建 AI 玩家"));
    }

    @Override
    protected void method_25426() {
        // Layout example: a 300-pixel-wide screen gives panelW = min(270, 380) = 270, x0 = 15 and
        // w = 190, leaving 80 pixels to the right of each box for the skin row's 6-pixel gap and
        // 60-wide button.
        int panelW = Math.min(this.field_22789 - 30, 380);
        int x0 = (this.field_22789 - panelW) / 2;
        int w = panelW - 80;
        int y = 40;
        this.nameBox = addEditBox(x0, y, w, "AI 名称（3-16位字母/数字/下划线）");
        y += 28;
        this.skinBox = addEditBox(x0, y, w, "皮肤文件名（填 no 使用你的皮肤）");
        this.method_37063(class_4185.method_46430(class_2561.method_43470("no"), b -> this.skinBox.method_1852("no"))
                .method_46434(x0 + w + 6, y, 60, 20).method_46431());
        y += 28;
        this.apiKeyBox = addEditBox(x0, y, w, "API Key（大模型接口密钥）");
        y += 28;

        // The button updates its own label, then refills the endpoint and model boxes, replacing
        // whatever was typed there.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("AI服务商: " + provider.label), b -> {
            provider = provider.next();
            b.method_25355(class_2561.method_43470("AI服务商: " + provider.label));
            applyProvider();
        }).method_46434(x0, y, w, 20).method_46431());
        y += 28;
        this.baseUrlBox = addEditBox(x0, y, w, "接口地址（自动填充，可修改）");
        y += 28;
        this.modelBox = addEditBox(x0, y, w, "模型名（自动填充，可修改）");
        // This must run after both boxes exist, since applyProvider writes into them; it seeds
        // them with the current provider's defaults.
        applyProvider();

        y += 32;
        // Two half-width buttons share a row with a 5-pixel gap: for panelW = 270, bw = (270 - 5)
        // / 2 = 132.
        int bw = (panelW - 5) / 2;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("回复所有人: " + (replyToAll ? "是" : "否")), b -> {
            replyToAll = !replyToAll;
            b.method_25355(class_2561.method_43470("回复所有人: " + (replyToAll ? "是" : "否")));
        }).method_46434(x0, y, bw, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("自动生成: " + (autoSpawn ? "是" : "否")), b -> {
            autoSpawn = !autoSpawn;
            b.method_25355(class_2561.method_43470("自动生成: " + (autoSpawn ? "是" : "否")));
        }).method_46434(x0 + bw + 5, y, bw, 20).method_46431());
        y += 32;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("重生位置: "
                + (respawnMode.equals("death") ? "死亡位置" : "出生点")), b -> {
            respawnMode = respawnMode.equals("death") ? "spawn" : "death";
            b.method_25355(class_2561.method_43470("重生位置: " + (respawnMode.equals("death") ? "死亡位置" : "出生点")));
        }).method_46434(x0, y, w, 20).method_46431());
        y += 32;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("创建并生成"), b -> submit())
                .method_46434(x0, y, bw, 20).method_46431());
        // Going back opens a new management screen and discards everything typed in this form.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("返回"), b -> class_310.method_1551().method_1507(new AIPlayUiScreen()))
                .method_46434(x0 + bw + 5, y, bw, 20).method_46431());
    }

    private class_342 addEditBox(int x, int y, int w, String hint) {
        class_342 box = new class_342(this.field_22793, x, y, w, 20, class_2561.method_43470(hint));
        // Each box, the API key included, accepts at most 128 characters.
        box.method_1880(128);
        box.method_47404(class_2561.method_43470(hint));
        this.method_37063(box);
        return box;
    }

    /** 选中服务商后用其默认接口地址与模型填充输入框（可继续手工修改）。 */
    private void applyProvider() {
        this.baseUrlBox.method_1852(provider.baseUrl);
        this.modelBox.method_1852(provider.model);
    }

    private void submit() {
        String name = this.nameBox.method_1882().trim();
        String skin = this.skinBox.method_1882().trim();
        String apiKey = this.apiKeyBox.method_1882().trim();
        String baseUrl = this.baseUrlBox.method_1882().trim();
        String model = this.modelBox.method_1882().trim();
        // Only the lower length bound is checked here; a short or empty name sends nothing and
        // keeps the user on this screen.
        if (name.isEmpty() || name.length() < 3) {
            // 名称过短：清空输入框
            this.nameBox.method_1852("");
            return;
        }
        // A blank skin falls back to "no", the same value the button beside the skin box fills in.
        if (skin.isEmpty()) skin = "no";
        // ACTION_CREATE with these settings creates the AI; opValue is not used for this action.
        ClientPlayNetworking.send(new AIPlayPackets.UiActionPacket(
                AIPlayPackets.ACTION_CREATE, false, name,
                new AIPlayPackets.UiSettings(
                        skin, apiKey, baseUrl, model, respawnMode,
                        replyToAll, autoSpawn)));
        // The management screen opened here starts from the cached snapshot, so the new AI shows
        // in its list only once a newer snapshot is received.
        class_310.method_1551().method_1507(new AIPlayUiScreen());
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The background and the two centered header lines are drawn before super, so the widgets
        // render on top of them.
        this.method_52752(guiGraphics);
        guiGraphics.method_25300(this.field_22793, "新建 AI 玩家", this.field_22789 / 2, 14, 0xFFFFFF);
        guiGraphics.method_25300(this.field_22793,
                "点击「AI服务商」选择主流供应商，自动填充接口地址与模型；皮肤填 no 使用你的皮肤",
                this.field_22789 / 2, 28, 0xAAAAAA);
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25421() {
        // Returning false means that opening this screen does not pause the game.
        return false;
    }
}
