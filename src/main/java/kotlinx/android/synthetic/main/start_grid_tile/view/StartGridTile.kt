// The accessors kotlin-android-extensions would generate for layout start_grid_tile (its compiler
// plugin does not load into the Maven build).
package kotlinx.android.synthetic.main.start_grid_tile.view

import android.support.v7.widget.CardView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import de.brirevik.app.R

val View.tile_container: CardView get() = findViewById<CardView>(R.id.tile_container)!!
val View.start_tile_text: TextView get() = findViewById<TextView>(R.id.start_tile_text)!!
val View.start_tile_image: ImageView get() = findViewById<ImageView>(R.id.start_tile_image)!!
val View.start_tile_image_overlay: View get() = findViewById<View>(R.id.start_tile_image_overlay)!!
val View.line: View get() = findViewById<View>(R.id.line)!!
