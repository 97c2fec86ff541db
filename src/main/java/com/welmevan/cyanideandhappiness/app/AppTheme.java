/*
 * Maps each text role in FontType to a font file in the app's assets and loads it as a Typeface.
 * getFontForMojiFieldType picks a path with one switch, where many roles share a case group, then
 * passes that path to Typeface.createFromAsset. Nothing is cached, so every call loads the font
 * from the assets again, even for a role that was already loaded.
 */
package com.welmevan.cyanideandhappiness.app;

import android.content.Context;
import android.graphics.Typeface;

public class AppTheme {

    /**
     * Transparecny and Transparency are separate constants that map to different fonts below,
     * Quicksand Medium and Quicksand Bold, so the spelling used decides the font. A new constant
     * also needs a case in the switch.
     */
    public enum FontType {
        HeaderFont,
        ContentFont,
        ContentBelowHeader,
        Footer,
        AddText,
        Transparecny,
        EmotionNameKeyboard,
        EditorSuggestion,
        CATEGORY_NAME,
        UNLOCK_LABEL,
        UNLOCK_LAYOUT_CATEGORY_NAME,
        UNLOCK_LAYOUT_LOCKED_TEXT,
        UNLOCK_LAYOUT_KICKSTATER_CONTENT,
        UNLOCK_LAYOUT_TAP_HERE,
        SHARE_MEDIA_NAME,
        PASSWORD_DIALOG_BUTTON,
        RESTORE_PUCRCHASE,
        PROMO_TEXTVIEW_MAIN,
        SPINNER_TITLE,
        Transparency,
        KeyboardSecondFaceTitle,
        CreateFirstSplitMoji,
        GetStarted,
        RecentlyUsed,
        CutoutTutorialGotIt,
        ShareSlideViewTitleApp,
        Dialog,
        TUTORIAL_CREATE_SHARE,
        TUTORIAL_STEP,
        TUTORIAL_STEP_DESCRIPTION,
        TUTORIAL_TAP,
        FaceDeleteBottomMessageTextview,
        SaveShareTextView,
        SegmentTypeFace,
        CreateAvatar,
        HaventCreatedCyanide,
        TabbarText,
        MoveScaleAdjustView,
        CameraPhotoLibrary,
        BodyPartCategoryTextView,
        PackName,
        BodyPartPurchasePurchaseDescription,
        BodyPartPurchasePurchasePrice,
        YourFaceTextView,
        EditFaceBodyPartView,
        AddYourOwn,
        PhotoStickers,
        AddStickersToYourPhotos,
        CameraRoll,
        NewImage,
        Cancel,
        ChooseYourBackgroundImage,
        AddStickers,
        UnlockAvatarPack,
        ADD_OWN_FACE_TEXTVIEW,

        Store,
        AdjustMojiFace,
        PhotoStickerCategoryName;
    }

    public static Typeface getFontForMojiFieldType(Context context, FontType type) {
        String path = "";
        // Every current constant has a case, so the default branch only catches constants added
        // later without one, and those keep the initial path. A null type throws
        // NullPointerException at the switch before any asset is read.
        switch (type) {
            case ContentBelowHeader: {
                path = "fonts/Comfortaa-Light.ttf";
                break;
            }
            case ContentFont:
            case Footer:
            case AddText:
            case Transparecny:
            case EmotionNameKeyboard:
            case EditorSuggestion:
            case UNLOCK_LABEL:
            case UNLOCK_LAYOUT_LOCKED_TEXT:
            case UNLOCK_LAYOUT_TAP_HERE:
            case RESTORE_PUCRCHASE:
            case PROMO_TEXTVIEW_MAIN:
            case SPINNER_TITLE:
            case TUTORIAL_STEP:
            case FaceDeleteBottomMessageTextview:
            case AdjustMojiFace: {
                path = "fonts/Quicksand-Medium.ttf";
                break;
            }
            case UNLOCK_LAYOUT_CATEGORY_NAME:
            case UNLOCK_LAYOUT_KICKSTATER_CONTENT: {
                path = "fonts/SFUIText-Medium.otf";
                break;
            }
            case SHARE_MEDIA_NAME: {
                path = "fonts/SFUIDisplay-Regular.otf";
                break;
            }
            case CameraPhotoLibrary:
            case BodyPartCategoryTextView:
            case PASSWORD_DIALOG_BUTTON: {
                // This path has no fonts/ prefix, so it is looked up at the root of the assets
                // folder.
                path = "Roboto-Medium_0.ttf";
                break;
            }
            // This maps to the same file as the bold group below but sits in its own case, so
            // changing one path leaves the other unchanged.
            case PhotoStickerCategoryName: {
                path = "fonts/Quicksand_Bold.otf";
                break;
            }
            case Transparency:
            case KeyboardSecondFaceTitle:
            case GetStarted:
            case RecentlyUsed:
            case CutoutTutorialGotIt:
            case ShareSlideViewTitleApp:
            case Dialog:
            case SegmentTypeFace:
            case BodyPartPurchasePurchasePrice:
            case PhotoStickers:
            case ChooseYourBackgroundImage:
            case CameraRoll:
            case NewImage:
            case UnlockAvatarPack: {
                path = "fonts/Quicksand_Bold.otf";
                break;
            }
            case CreateFirstSplitMoji:
            case TUTORIAL_TAP: {
                path = "fonts/Bradley_Hand_Bold.ttf";
                break;
            }
            case TUTORIAL_CREATE_SHARE: {
                path = "fonts/roboto_bold.ttf";
                break;
            }
            case TUTORIAL_STEP_DESCRIPTION:
            case MoveScaleAdjustView: {
                path = "fonts/roboto_regular.ttf";
                break;
            }
            case CreateAvatar:
            case HaventCreatedCyanide:
            case AddYourOwn:
            case SaveShareTextView:
            case Cancel:
            case AddStickersToYourPhotos:
            case Store:
            case EditFaceBodyPartView:
            case TabbarText:
            case CATEGORY_NAME:
            case HeaderFont:
            case YourFaceTextView:
            case ADD_OWN_FACE_TEXTVIEW:
            case AddStickers:
            case PackName: {
                path = "fonts/creabbb.ttf";
                break;
            }
            case BodyPartPurchasePurchaseDescription: {
                // This maps to the same file as the UNLOCK_LAYOUT_CATEGORY_NAME group above, again
                // through a separate case.
                path = "fonts/SFUIText-Medium.otf";
                break;
            }
            default: {
                break;
            }
        }
        // createFromAsset reads the path relative to the assets folder, so fonts/creabbb.ttf means
        // assets/fonts/creabbb.ttf.
        return Typeface.createFromAsset(context.getAssets(), path);
    }
}
