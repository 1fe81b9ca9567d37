/*
 * Supplies the playback queue for the bullet voiceover player: whenever the queue listener asks
 * for items, it hands back the bullet list of the current category.
 */
package uk.co.dalsanor.constructionskillsbase.bullets.voiceover;

import java.util.List;

import uk.co.dalsanor.constructionskillsbase.bullets.data.Bullet;
import uk.co.dalsanor.constructionskillsbase.bullets.data.Category;
import uk.co.dalsanor.mathete.voiceoverplayer.PlaybackQueueOnCompletionListener;
import uk.co.dalsanor.mathete.voiceoverplayer.VoiceoverPlayer;

public class BulletPointQueueOnCompletionListener extends PlaybackQueueOnCompletionListener<Category,Void,Bullet>{


    public BulletPointQueueOnCompletionListener(VoiceoverPlayer<Category,Void,Bullet> voiceoverPlayer) {
        super(voiceoverPlayer);
    }


    @Override
    public List<Bullet> createQueue() {
        // No filtering or reordering happens here, so the queue matches the category's bullet
        // list, and an empty list gives an empty queue.
        return getData().getBulletsList();
    }
}
