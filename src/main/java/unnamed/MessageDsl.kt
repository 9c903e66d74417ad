/*
 * Wraps a Message2.Builder in a Kotlin DSL: create wraps it, setValue writes the bytes to it, and
 * build returns the built message.
 */
package unnamed

import com.google.protobuf.ByteString
import com.google.protobuf.kotlin.ProtoDslMarker

@ProtoDslMarker
class MessageDsl private constructor(private val builder: Message2.Builder) {
  companion object {
    /**
     * JvmName fixes the name Java callers see for this factory as create.
     */
    @kotlin.jvm.JvmName("create")
    fun create(builder: Message2.Builder): MessageDsl = MessageDsl(builder)
  }

  fun build(): Message2 = builder.build()

  fun setValue(value: ByteString) {
    builder.setValue(value)
  }
}
